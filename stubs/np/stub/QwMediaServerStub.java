// Plain stand-in for the WeChat Work media server, which can't be had here. It answers the two upload calls
// as that API does: the media_id is derived from the uploaded bytes, and a missing or empty media part is refused.
package np.stub;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.IOException;

import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class QwMediaServerStub {

    @PostMapping("/cgi-bin/media/upload")
    public String upload(@RequestParam("type") String type,
                         @RequestParam(value = "media", required = false) MultipartFile media) throws IOException {
        return answer(type, media);
    }

    @PostMapping("/cgi-bin/media/uploadattachment")
    public String uploadAttachment(@RequestParam("media_type") String mediaType,
                                   @RequestParam(value = "media", required = false) MultipartFile media) throws IOException {
        return answer(mediaType, media);
    }

    private String answer(String type, MultipartFile media) throws IOException {
        if (media == null || media.isEmpty()) {
            return JSONUtil.createObj().set("errcode", 44001).set("errmsg", "empty media data").toString();
        }
        JSONObject json = JSONUtil.createObj().set("errcode", 0).set("errmsg", "ok").set("type", type)
                .set("media_id", DigestUtils.md5DigestAsHex(media.getBytes()))
                .set("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        return json.toString();
    }
}
