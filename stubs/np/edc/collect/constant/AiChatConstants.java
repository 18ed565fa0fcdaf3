// Stand-in for the AI service module's constants, which no registry serves: only the members this project reads.
package np.edc.collect.constant;

public final class AiChatConstants {

    private AiChatConstants() {}

    /** AI 对话成功返回码 */
    public static final Integer AI_CHAT_SUCCESS_CODE = 0;
}
