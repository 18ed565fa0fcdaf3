package np.wx.controller.admin.media.vo.req;

import lombok.Data;

/**
 * attachmentType is only sent by attachment uploads; temporary uploads ignore it.
 */
@Data
public class WeMediaReqDTO {

    /** 文件地址 */
    private String url;

    /** 文件名 */
    private String name;

    /** 媒体类型：image/voice/video/file */
    private String mediaType;

    /** 附件类型：1 朋友圈，2 商品图册 */
    private Integer attachmentType;
}
