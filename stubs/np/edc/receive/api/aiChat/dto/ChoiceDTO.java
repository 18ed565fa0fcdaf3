// Stand-in for the AI service module's DTO, which no registry serves: only the fields this project uses.
package np.edc.receive.api.aiChat.dto;

import lombok.Data;

@Data
public class ChoiceDTO {
    private AiChatMessageDTO message;
}
