// Stand-in for the AI service module's DTO, which no registry serves: only the fields this project uses.
package np.edc.receive.api.aiChat.dto;

import java.util.List;

import lombok.Data;

@Data
public class AiChatMessageSendReqDTO {
    private String model;

    private List<AiChatMessageDTO> messages;

    private ResponseFormatDTO response_format;
}
