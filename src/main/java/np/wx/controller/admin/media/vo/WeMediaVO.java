/*
 * Parsed reply of a media upload: error status, media type, media id and upload time.
 */
package np.wx.controller.admin.media.vo;

import lombok.Data;

@Data
public class WeMediaVO {

    private Integer errCode;

    private String errMsg;

    /** 媒体类型 */
    private String type;

    /** 媒体文件ID */
    private String mediaId;

    /** 上传时间戳 */
    private String createdAt;
}
