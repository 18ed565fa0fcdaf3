/*
 * Status record for one background AI chat task, stored as JSON in Redis and returned to pollers;
 * setters chain.
 */
package np.wx.service.chat.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AiChatTaskResultDTO {

    /**
     * 异步任务状态：RUNNING/SUCCESS/FAILED/EXPIRED
     */
    private String status;

    /**
     * AI回复内容，状态为SUCCESS时返回
     */
    private String content;

    /**
     * 提示消息，状态为FAILED/EXPIRED时返回
     */
    private String msg;
}
