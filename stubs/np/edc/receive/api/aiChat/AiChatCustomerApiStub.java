// Plain stand-in for the AI chat service (a language model) behind IAiChatCustomerApi, which can't be had here.
// It computes its reply from the request: a blank model is refused, otherwise the last message is answered.
package np.edc.receive.api.aiChat;

import cn.hutool.json.JSONUtil;

import java.util.List;

import np.edc.collect.constant.AiChatConstants;
import np.edc.receive.api.aiChat.dto.AiChatMessageDTO;
import np.edc.receive.api.aiChat.dto.AiChatMessageReceiveRespDTO;
import np.edc.receive.api.aiChat.dto.AiChatMessageSendReqDTO;
import np.edc.receive.api.aiChat.dto.ChoiceDTO;

import org.springframework.stereotype.Component;

@Component
public class AiChatCustomerApiStub implements IAiChatCustomerApi {

    @Override
    public AiChatMessageReceiveRespDTO sendMessage(AiChatMessageSendReqDTO reqDTO) {
        var resp = new AiChatMessageReceiveRespDTO();
        if (reqDTO.getModel() == null || reqDTO.getModel().isBlank()) {
            resp.setErrCode(400);
            resp.setErrMsg("模型名称不能为空");
            return resp;
        }
        AiChatMessageDTO last = reqDTO.getMessages().getLast();
        var reply = new AiChatMessageDTO();
        reply.setRole("assistant");
        if (reqDTO.getResponse_format() != null && "json_object".equals(reqDTO.getResponse_format().getType())) {
            reply.setContent(JSONUtil.createObj().set("model", reqDTO.getModel()).set("role", last.getRole())
                    .set("reply", last.getContent()).toString());
        } else {
            reply.setContent(String.format("%s 收到 %d 条消息，最后一条（%s）：%s", reqDTO.getModel(),
                    reqDTO.getMessages().size(), last.getRole(), last.getContent()));
        }
        var choice = new ChoiceDTO();
        choice.setMessage(reply);
        resp.setErrCode(AiChatConstants.AI_CHAT_SUCCESS_CODE);
        resp.setChoices(List.of(choice));
        return resp;
    }
}
