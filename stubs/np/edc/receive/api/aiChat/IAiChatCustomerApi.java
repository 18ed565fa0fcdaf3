// Stand-in for the AI service module's API, which no registry serves: only the members this project calls.
package np.edc.receive.api.aiChat;

import np.edc.receive.api.aiChat.dto.AiChatMessageReceiveRespDTO;
import np.edc.receive.api.aiChat.dto.AiChatMessageSendReqDTO;

public interface IAiChatCustomerApi {

    /**
     * 发送对话消息，返回模型回复
     */
    AiChatMessageReceiveRespDTO sendMessage(AiChatMessageSendReqDTO reqDTO);
}
