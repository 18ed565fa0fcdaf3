// Stand-in for the AI service module's DTO, which no registry serves: only the fields this project uses.
package np.edc.receive.api.aiChat.dto;

import java.util.List;

import lombok.Data;

@Data
public class AiChatMessageReceiveRespDTO {
    private Integer errCode;

    private String errMsg;

    private List<ChoiceDTO> choices;
}
