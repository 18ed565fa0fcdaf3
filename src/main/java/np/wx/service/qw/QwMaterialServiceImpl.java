/*
 * Downloads a file from an http or https URL and passes the open stream to the material API,
 * either as a temporary material or as an attachment upload. Both upload methods reject an empty
 * URL and normalise it through toEncodedUri. Any failure to open the stream is logged with the
 * request and rethrown wrapped in a RuntimeException.
 */
package np.wx.service.qw;

import com.alibaba.fastjson.JSONObject;

import jakarta.annotation.Resource;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import np.wx.common.api.IWeChatMaterialApi;
import np.wx.controller.admin.media.vo.WeMediaVO;
import np.wx.controller.admin.media.vo.req.WeMediaReqDTO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class QwMaterialServiceImpl implements IQwMaterialService {

    private static final Logger log = LoggerFactory.getLogger(QwMaterialServiceImpl.class);

    @Resource
    private IWeChatMaterialApi materialApi;

    /**
     * 上传临时资源
     *
     * @param file 文件资源
     * @return 上传结果
     */
    @Override
    public WeMediaVO uploadTempFile(WeMediaReqDTO file) {
        // A null or empty URL fails at once with IllegalArgumentException, before any network
        // access.
        if (StringUtils.isEmpty(file.getUrl())){
            throw new IllegalArgumentException(String.format("文件路径不能为空(%s)", file.getUrl()));
        }
        InputStream inputStream = null;
        try{
            URL url = toEncodedUri(file.getUrl()).toURL();
            inputStream = url.openStream();
        }catch (Exception e){
            log.error("上传临时文件失败:{}", JSONObject.toJSONString(file), e);
            throw new RuntimeException("uploadTempFile-IOException", e);
        }
        // The stream is handed over still open, and temporaryMaterials does the reading.
        return materialApi.temporaryMaterials(inputStream, file.getName(), file);
    }

    /**
     * 上传附件资源
     *
     * @param file 文件资源
     * @return 上传结果
     */
    @Override
    public WeMediaVO uploadAttachmentFile(WeMediaReqDTO file) {
        if (StringUtils.isEmpty(file.getUrl())){
            throw new IllegalArgumentException(String.format("文件路径不能为空(%s)",file.getUrl()));
        }
        InputStream in = null;
        try{
            URL url = toEncodedUri(file.getUrl()).toURL();
            in = url.openStream();
        }catch (Exception e){
            log.error("上传附件资源失败:{}", JSONObject.toJSONString(file), e);
            throw new RuntimeException("uploadAttachmentFile-IOException", e);
        }

        WeMediaVO vo = materialApi.uploadMaterials(in, file.getName(),file);
        // Error code 0 counts as success; any other code becomes a RuntimeException carrying the
        // API's errMsg.
        if(vo.getErrCode()==0){
            return vo;
        }else{
            throw new RuntimeException(vo.getErrMsg());
        }
    }

    private URI toEncodedUri(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new IllegalArgumentException(String.format("不支持的文件协议(%s)", protocol));
        }
        return new URI(
                url.getProtocol(),
                url.getUserInfo(),
                url.getHost(),
                url.getPort(),
                url.getPath(),
                url.getQuery(),
                url.getRef()
        );
    }
}
