/*
 * Carries the response for the subscribe-message config endpoint: an enabled flag and the list of
 * template ids the client may request subscriptions for.
 */
package np.wx.controller.app.mp.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Schema(description = "微信小程序 - 订阅消息配置 Response VO")
@Data
@Accessors(chain = true)
public class AppSubscribeConfigRespVO implements Serializable {
    @Schema(description = "是否启用订阅", requiredMode = Schema.RequiredMode.REQUIRED, example = "true")
    private Boolean enabled;

    @Schema(description = "订阅消息模板 ID 列表", example = "[\"YOUR_TEMPLATE_ID\"]")
    private List<String> templateIds;
}
