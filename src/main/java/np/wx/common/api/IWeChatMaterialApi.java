package np.wx.common.api;

import java.io.InputStream;

import np.wx.controller.admin.media.vo.WeMediaVO;
import np.wx.controller.admin.media.vo.req.WeMediaReqDTO;

/**
 * 企业微信素材接口
 */
public interface IWeChatMaterialApi {

    /**
     * 上传临时素材
     */
    WeMediaVO temporaryMaterials(InputStream in, String fileName, WeMediaReqDTO file);

    /**
     * 上传附件资源
     */
    WeMediaVO uploadMaterials(InputStream in, String fileName, WeMediaReqDTO file);
}
