/*
 * Serves the AI chat endpoints under /wx/chat. The synchronous endpoint copies the posted messages
 * into a request and calls the AI customer API. It returns the first choice's content, and any
 * failure becomes a ServiceException with a user-facing message. The async pair works in order:
 * submit returns a task id from AiChatTaskService, and that id is then used to fetch the task's
 * result from the same service.
 */
package np.wx.controller.admin.chat;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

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
import np.framework.common.exception.ErrorCode;
import np.framework.common.exception.ServiceException;
import np.framework.common.exception.util.ServiceExceptionUtil;
import np.framework.common.pojo.CommonResult;
import np.framework.common.util.string.StrUtils;
import np.wx.service.chat.AiChatTaskService;
import np.wx.service.chat.dto.AiChatTaskResultDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * AI 对话控制器
 * <p>
 * 提供 AI 对话能力的 REST API 接口。
 * 复用 np.edc.receive AI 对话模块的 API。
 * </p>
 */
@Tag(name = "AI对话模块 - 文生文信息发送")
@RestController
@RequestMapping("/wx/chat")
@Validated
public class AiChatController {
	private static final Logger log = LoggerFactory.getLogger(AiChatController.class);

	/**
	 * Defaults to an empty string when ai.model is not configured, and that value is set as the
	 * model on every synchronous request.
	 */
	@Value("${ai.model:}")
	protected String aiModel;

	@Resource
	private IAiChatCustomerApi iAiChatCustomerApi;

	@Resource
	private AiChatTaskService aiChatTaskService;

	/**
	 * 发送对话信息
	 * <p>
	 * 接收用户发送的对话消息列表，调用 AI 大模型生成回复。
	 * 支持单轮和多轮对话。
	 * 当消息内容中包含 "json" 关键字时，自动开启 JSON 对象输出模式。
	 * </p>
	 *
	 * @param reqDTOS 消息列表
	 * @return AI 回复内容
	 */
	@PostMapping("/sendAiChatMessage")
	@Operation(summary = "发送 - 对话信息")
	public CommonResult<String> sendAiChatMessage(@RequestBody List<AiChatMessageDTO> reqDTOS) {
		// A null or empty list is rejected before any request is built, so the AI API is never
		// called with no messages.
		if (reqDTOS == null || reqDTOS.isEmpty()) {
			throw ServiceExceptionUtil.exception(new ErrorCode(-1, "消息内容不能为空"));
		}

		// 构建 AI 请求 DTO
		AiChatMessageSendReqDTO requestDTO = new AiChatMessageSendReqDTO();
		// 从配置文件读取模型名称
		requestDTO.setModel(aiModel);

		// 添加消息列表
		List<AiChatMessageDTO> messages = new ArrayList<>();
		// Each message is rebuilt with only role and content, so no other field from the request
		// body reaches the AI API.
		reqDTOS.forEach(reqDTO -> {
			AiChatMessageDTO item = new AiChatMessageDTO();
			// 设置默认角色
			if (StrUtils.isEmpty(reqDTO.getRole())) {
				// A null or empty role becomes "user", so a body like [{"content":"hi"}] is sent
				// as one user message.
				item.setRole("user");
			} else {
				item.setRole(reqDTO.getRole());
			}
			item.setContent(reqDTO.getContent());
			messages.add(item);
		});
		requestDTO.setMessages(messages);

		// 检查消息中是否包含"json"关键字（不区分大小写），需要开启 JSON 对话
		boolean needJson = messages.stream()
				.anyMatch(msg -> msg.getContent() != null
						&& msg.getContent().toLowerCase().contains("json"));
		// One match in any message, whatever its role, switches the whole request to json_object
		// output; messages with null content are skipped by the check.
		if (needJson) {
			ResponseFormatDTO responseFormat = new ResponseFormatDTO();
			responseFormat.setType("json_object");
			requestDTO.setResponse_format(responseFormat);
		}

		try {
			// 调用 AI 对话接口
			AiChatMessageReceiveRespDTO response = iAiChatCustomerApi.sendMessage(requestDTO);

			// 检查响应是否成功
			if (response != null && response.getErrCode() != null
					&& !AiChatConstants.AI_CHAT_SUCCESS_CODE.equals(response.getErrCode())) {
				// An error is raised only when errCode is present and differs from the success
				// constant; a null response or a null errCode falls through to the choice handling
				// below. The API's errMsg is used when it is non-empty, and a generic message
				// otherwise.
				throw ServiceExceptionUtil.exception(new ErrorCode(
						-1,
						StrUtils.isEmpty(response.getErrMsg()) ? "AI对话服务异常，请稍后重试" : response.getErrMsg()));
			}

			// 获取首选回复内容
			if (response != null && response.getChoices() != null && !response.getChoices().isEmpty()) {
				// Only the first choice is returned, and any further choices are ignored.
				ChoiceDTO firstChoice = response.getChoices().getFirst();
				if (firstChoice.getMessage() != null) {
					return CommonResult.success(firstChoice.getMessage().getContent());
				}
			}
			// A null response, empty choices or a first choice without a message all return
			// success with an empty string rather than an error.
			return CommonResult.success("");
		} catch (Exception e) {
			// The ServiceException thrown inside the try is also caught here, so it is logged and
			// then rethrown unchanged, keeping its message.
			log.error("AI对话请求异常: {}", e.getMessage(), e);
			if (e instanceof ServiceException) {
				throw (ServiceException) e;
			}
			// Any other exception is reported as a timeout only if its cause chain shows one, and
			// otherwise as the generic service error.
			if (isTimeout(e)) {
				throw ServiceExceptionUtil.exception(new ErrorCode(-1, "模型思考超时，请重试"));
			}
			throw ServiceExceptionUtil.exception(new ErrorCode(-1, "AI对话服务异常，请稍后重试"));
		}
	}

	/**
	 * 发送对话信息（异步任务）
	 *
	 * @param reqDTOS 消息列表
	 * @return taskId
	 */
	@PostMapping("/sendAiChatMessageAsync")
	@Operation(summary = "发送 - 对话信息（异步）")
	public CommonResult<String> sendAiChatMessageAsync(@RequestBody List<AiChatMessageDTO> reqDTOS) {
		if (reqDTOS == null || reqDTOS.isEmpty()) {
			throw ServiceExceptionUtil.exception(new ErrorCode(-1, "消息内容不能为空"));
		}
		// The list is passed on as received, without the role defaulting or JSON detection of the
		// synchronous path; the returned id is what the caller later passes to
		// getAiChatTaskResult.
		String taskId = aiChatTaskService.submitTask(reqDTOS);
		return CommonResult.success(taskId);
	}

	/**
	 * 查询异步 AI 对话任务结果
	 */
	@GetMapping("/getAiChatTaskResult")
	@Operation(summary = "查询 - AI 对话异步任务结果")
	public CommonResult<AiChatTaskResultDTO> getAiChatTaskResult(@RequestParam("taskId") String taskId) {
		// The taskId is not checked here; whatever the service returns, including null, is wrapped
		// in a success result.
		return CommonResult.success(aiChatTaskService.getTaskResult(taskId));
	}

	/**
	 * 沿异常链判断是否为超时异常
	 */
	private boolean isTimeout(Throwable e) {
		// Walks from the exception through each getCause() until null. It returns true at the
		// first SocketTimeoutException or the first message containing "超时" at any depth.
		Throwable node = e;
		while (node != null) {
			if (node instanceof SocketTimeoutException) {
				return true;
			}
			if (node.getMessage() != null && node.getMessage().contains("超时")) {
				return true;
			}
			node = node.getCause();
		}
		return false;
	}
}
