// Plain stand-in for the WeChat Work media server, which can't be had here. It answers the two upload calls
// as that API does: the media_id is derived from the uploaded bytes, and a missing or empty media part is refused.
package np.stub;

import java.io.IOException;
import java.util.Map;

import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class QwMediaServerStub {

    /**
     * access_token is never read, so any token passes, unlike WeChat Work, which rejects an
     * invalid one.
     */
    @PostMapping("/cgi-bin/media/upload")
    public Map<String, Object> upload(@RequestParam("type") String type,
                                      @RequestParam(value = "media", required = false) MultipartFile media) throws IOException {
        return answer(type, media);
    }

    @PostMapping("/cgi-bin/media/uploadattachment")
    public Map<String, Object> uploadAttachment(@RequestParam("media_type") String mediaType,
                                                @RequestParam(value = "media", required = false) MultipartFile media) throws IOException {
        return answer(mediaType, media);
    }

    private Map<String, Object> answer(String type, MultipartFile media) throws IOException {
        if (media == null || media.isEmpty()) {
            return Map.of("errcode", 44001, "errmsg", "empty media data");
        }
        return Map.of("errcode", 0, "errmsg", "ok", "type", type,
                "media_id", DigestUtils.md5DigestAsHex(media.getBytes()),
                "created_at", String.valueOf(System.currentTimeMillis() / 1000));
    }
}
