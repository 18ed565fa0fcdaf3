/*
 * Posts a file stream as the multipart field media to one of two WeChat Work media endpoints on
 * the configured server and parses the JSON reply into a WeMediaVO. Both public methods only build
 * the path with the access token and type parameters, then hand off to upload, which sends the
 * request and closes the caller's stream.
 */
package np.wx.common.api;

import cn.hutool.core.io.resource.InputStreamResource;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import np.wx.controller.admin.media.vo.WeMediaVO;
import np.wx.controller.admin.media.vo.req.WeMediaReqDTO;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 企业微信素材接口的 HTTP 客户端
 */
@Component
public class WeChatMaterialApi implements IWeChatMaterialApi {

    @Value("${qw.server-url}")
    private String serverUrl;

    @Value("${qw.access-token}")
    private String accessToken;

    @Override
    public WeMediaVO temporaryMaterials(InputStream in, String fileName, WeMediaReqDTO file) {
        return upload(in, fileName, "/cgi-bin/media/upload?access_token=" + accessToken + "&type=" + file.getMediaType());
    }

    @Override
    public WeMediaVO uploadMaterials(InputStream in, String fileName, WeMediaReqDTO file) {
        // The attachment endpoint takes media_type and attachment_type, whereas the temporary
        // endpoint above takes a single type parameter.
        return upload(in, fileName, "/cgi-bin/media/uploadattachment?access_token=" + accessToken
                + "&media_type=" + file.getMediaType() + "&attachment_type=" + file.getAttachmentType());
    }

    /**
     * 以 multipart 的 media 字段上传文件，应答中的 errcode、media_id 等映射到 WeMediaVO
     */
    private WeMediaVO upload(InputStream in, String fileName, String path) {
        // Try-with-resources closes the caller's stream whether or not the request succeeds, so a
        // caller must not read it afterwards.
        try (in) {
            String body = HttpRequest.post(serverUrl + path)
                    .form("media", new InputStreamResource(in, fileName))
                    .execute().body();
            return JSON.parseObject(body, WeMediaVO.class);
        } catch (IOException e) {
            // Closing the stream declares IOException; wrapping it unchecked keeps the interface
            // methods free of checked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
