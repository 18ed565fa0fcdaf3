/*
 * Gives the mini program its subscribe-message settings, read from two properties: whether
 * subscription is enabled and one template id. The result is wrapped in a success result and is
 * not read from a database.
 */
package np.wx.controller.app.mp;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.List;

import np.framework.common.pojo.CommonResult;
import np.wx.controller.app.mp.vo.AppSubscribeConfigRespVO;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "微信小程序 - 小程序配置")
@RestController
@RequestMapping("/wx/mp")
public class AppMpController {

    @Value("${wx.subscribe-messages.switch:true}")
    private Boolean subscribeSwitch;

    @Value("${wx.subscribe-messages.template.id:}")
    private String subscribeTemplateId;

    @GetMapping("/getSubscribeTemplateIds")
    @Operation(summary = "获取小程序订阅消息配置（模板 ID 列表等）")
    public CommonResult<AppSubscribeConfigRespVO> getSubscribeTemplateIds() {
        AppSubscribeConfigRespVO respVO = new AppSubscribeConfigRespVO();
        // Boolean.TRUE.equals turns a null property value into false instead of throwing.
        respVO.setEnabled(Boolean.TRUE.equals(subscribeSwitch));
        List<String> templateIds = new ArrayList<>();
        // A blank or unset template id gives an empty list, so the list always holds zero or one
        // entries.
        if (StringUtils.hasText(subscribeTemplateId)) {
            templateIds.add(subscribeTemplateId);
        }
        respVO.setTemplateIds(templateIds);
        return CommonResult.success(respVO);
    }
}
