/*
 * Runs AI chat requests in the background and tracks each one in Redis under a generated task ID.
 * submitTask builds the send request, stores a RUNNING record and queues the call on the
 * aiChatExecutor pool. doSendAiChatMessage then calls the chat API on a pool thread and overwrites
 * the record with SUCCESS and the reply, or with FAILED and a message. getTaskResult is polled by
 * task ID and reports EXPIRED once the record is gone.
 */
package np.wx.service.chat;

import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONUtil;

import jakarta.annotation.Resource;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.edc.collect.constant.AiChatConstants;
import np.edc.receive.api.aiChat.IAiChatCustomerApi;
import np.edc.receive.api.aiChat.dto.AiChatMessageDTO;
import np.edc.receive.api.aiChat.dto.AiChatMessageReceiveRespDTO;
import np.edc.receive.api.aiChat.dto.AiChatMessageSendReqDTO;
import np.edc.receive.api.aiChat.dto.ChoiceDTO;
import np.edc.receive.api.aiChat.dto.ResponseFormatDTO;
import np.framework.common.exception.ServiceException;
import np.framework.common.util.string.StrUtils;
import np.wx.core.utils.RedisKeys;
import np.wx.core.utils.RedisUtils;
import np.wx.service.chat.dto.AiChatTaskResultDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class AiChatTaskService {

    private static final Logger log = LoggerFactory.getLogger(AiChatTaskService.class);

    public static final String STATUS_RUNNING = "RUNNING";
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_FAILED = "FAILED";
    public static final String STATUS_EXPIRED = "EXPIRED";

    /**
     * Ten minutes (10 * 60 = 600 seconds). It is set on the RUNNING record and set again on the
     * final result, so a finished result stays readable for ten minutes after completion.
     */
    private static final long TASK_TTL_SECONDS = 10 * 60L;

    @Value("${ai.model:}")
    protected String aiModel;

    @Resource
    private IAiChatCustomerApi iAiChatCustomerApi;

    @Resource
    private RedisUtils redisUtils;

    @Resource(name = "aiChatExecutor")
    private ThreadPoolTaskExecutor aiChatExecutor;

    /**
     * 提交异步AI会话任务。
     *
     * @param reqDTOS 会话消息列表
     * @return taskId
     */
    public String submitTask(final List<AiChatMessageDTO> reqDTOS) {
        var taskId = IdUtil.fastSimpleUUID();
        var request = buildMessage(reqDTOS);
        // The RUNNING record is written before the task is queued. A poll right after submit
        // therefore finds RUNNING, and this write can never land after the worker's final result.
        redisUtils.set(RedisKeys.getAiChatTaskKey(taskId), JSONUtil.toJsonStr(newResult(STATUS_RUNNING)), TASK_TTL_SECONDS);
        aiChatExecutor.execute(() -> doSendAiChatMessage(taskId, request));
        return taskId;
    }

    /**
     * 查询异步AI会话任务结果。
     *
     * @param taskId 任务ID
     * @return 任务状态与内容
     */
    public AiChatTaskResultDTO getTaskResult(final String taskId) {
        var aiChatTaskKey = RedisKeys.getAiChatTaskKey(taskId);
        var cachedJson = (String) redisUtils.get(aiChatTaskKey);
        // A missing or empty value means the key was never written or its TTL ran out; this
        // EXPIRED result is built here and not stored.
        if (StrUtils.isEmpty(cachedJson)) {
            return newResult(STATUS_EXPIRED);
        }
        return JSONUtil.toBean(cachedJson, AiChatTaskResultDTO.class);
    }

    private AiChatMessageSendReqDTO buildMessage(final List<AiChatMessageDTO> reqDTOS) {
        var request = new AiChatMessageSendReqDTO();
        request.setModel(aiModel);
        var messages = new ArrayList<AiChatMessageDTO>();
        reqDTOS.forEach(reqDTO -> {
            var message = new AiChatMessageDTO();
            // A blank role defaults to user, so an entry that has only content is sent as a user
            // turn.
            message.setRole(StrUtils.isEmpty(reqDTO.getRole()) ? "user" : reqDTO.getRole());
            message.setContent(reqDTO.getContent());
            messages.add(message);
        });
        request.setMessages(messages);
        // 包含json关键字，设置以json格式返回
        if (messages.stream().anyMatch(message -> message.getContent() != null && message.getContent().toLowerCase().contains("json"))) {
            var responseFormat = new ResponseFormatDTO();
            responseFormat.setType("json_object");
            request.setResponse_format(responseFormat);
        }
        return request;
    }

    private void doSendAiChatMessage(final String taskId, final AiChatMessageSendReqDTO message) {
        var aiChatTaskKey = RedisKeys.getAiChatTaskKey(taskId);
        // Starts as FAILED, so each failure branch below only needs to set a message.
        var result = newResult(STATUS_FAILED);
        try {
            AiChatMessageReceiveRespDTO resp = iAiChatCustomerApi.sendMessage(message);
            // A non-null error code other than the success code fails the task, with the service's
            // errMsg when present. A null error code falls through to the choice checks, and only
            // the first choice is read.
            if (resp != null && resp.getErrCode() != null && !AiChatConstants.AI_CHAT_SUCCESS_CODE.equals(resp.getErrCode())) {
                result.setMsg(StrUtils.isEmpty(resp.getErrMsg()) ? "AI对话服务异常，请稍后重试" : resp.getErrMsg());
            } else if (resp == null || resp.getChoices() == null || resp.getChoices().isEmpty()) {
                result.setMsg("AI对话服务异常，请稍后重试");
            } else {
                ChoiceDTO first = resp.getChoices().getFirst();
                if (first.getMessage() == null || first.getMessage().getContent() == null) {
                    result.setMsg("AI对话服务异常，请稍后重试");
                } else {
                    result.setStatus(STATUS_SUCCESS);
                    result.setContent(first.getMessage().getContent());
                }
            }
        } catch (ServiceException e) {
            // A ServiceException message is passed to the poller as-is; other exceptions get a
            // fixed message chosen by isTimeout.
            log.error("AI对话请求异常: {}", e.getMessage(), e);
            result.setMsg(e.getMessage());
        } catch (Exception e) {
            log.error("AI对话请求异常: {}", e.getMessage(), e);
            result.setMsg(isTimeout(e) ? "模型思考超时，请重试" : "AI对话服务异常，请稍后重试");
        }
        redisUtils.set(aiChatTaskKey, JSONUtil.toJsonStr(result), TASK_TTL_SECONDS);
    }

    private AiChatTaskResultDTO newResult(final String status) {
        var result = new AiChatTaskResultDTO();
        result.setStatus(status);
        return result;
    }

    /**
     * Walks the cause chain outward from e. A SocketTimeoutException, or a message containing 超时,
     * at any level counts as a timeout; for example, a wrapper whose cause is a socket read
     * timeout returns true.
     */
    private boolean isTimeout(final Throwable e) {
        var cause = e;
        while (cause != null) {
            if (cause instanceof SocketTimeoutException) {
                return true;
            }
            if (cause.getMessage() != null && cause.getMessage().contains("超时")) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
}
