/*
 * Contract for uploading the file a WeMediaReqDTO describes, either as temporary media or as an
 * attachment.
 */
package np.wx.service.qw;

import np.wx.controller.admin.media.vo.WeMediaVO;
import np.wx.controller.admin.media.vo.req.WeMediaReqDTO;

/**
 * 企业微信素材服务
 */
public interface IQwMaterialService {

    WeMediaVO uploadTempFile(WeMediaReqDTO file);

    WeMediaVO uploadAttachmentFile(WeMediaReqDTO file);
}
