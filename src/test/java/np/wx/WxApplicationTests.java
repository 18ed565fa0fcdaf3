/*
 * Integration tests that start the whole application on fixed port 18080 with template id T1 and
 * call it over HTTP through TestRestTemplate, or call the material service bean directly. The AI
 * chat API bean is wrapped in a Mockito spy, so a test gets the real AiChatCustomerApiStub reply
 * unless it stubs sendMessage first; the spy is reset after each test. Tests that change
 * controller fields through reflection restore them in finally blocks, because every test shares
 * one application context.
 */
package np.wx;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;

import cn.hutool.json.JSONUtil;

import jakarta.annotation.Resource;

import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import np.edc.receive.api.aiChat.IAiChatCustomerApi;
import np.edc.receive.api.aiChat.dto.AiChatMessageDTO;
import np.wx.controller.admin.chat.AiChatController;
import np.wx.controller.admin.media.vo.WeMediaVO;
import np.wx.controller.admin.media.vo.req.WeMediaReqDTO;
import np.wx.controller.app.mp.AppMpController;
import np.wx.core.utils.RedisKeys;
import np.wx.service.qw.IQwMaterialService;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.DigestUtils;

/**
 * 每个功能一条主流程，再覆盖其错误分支；需要本机 Redis（127.0.0.1:6379）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = {"server.port=18080", "wx.subscribe-messages.template.id=T1"})
class WxApplicationTests {

    // Spring Boot serves classpath static/ at the root, so this prefix reaches the files in
    // static/qw on the port fixed above.
    private static final String FILE_BASE = "http://127.0.0.1:18080/qw/";

    @Resource
    private TestRestTemplate rest;

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    @Resource
    private AppMpController appMpController;

    @Resource
    private AiChatController aiChatController;

    @Resource
    private IQwMaterialService qwMaterialService;

    @MockitoSpyBean
    private IAiChatCustomerApi aiChatCustomerApi;

    @Test
    void subscribeTemplateIds() {
        assertThat(get("/wx/mp/getSubscribeTemplateIds")).isEqualTo(Map.of("enabled", true, "templateIds", List.of("T1")));

        // The controller is a singleton, so these changes would leak into later tests if the
        // finally block did not put back T1 and true.
        ReflectionTestUtils.setField(appMpController, "subscribeTemplateId", "");
        ReflectionTestUtils.setField(appMpController, "subscribeSwitch", false);
        try {
            assertThat(get("/wx/mp/getSubscribeTemplateIds")).isEqualTo(Map.of("enabled", false, "templateIds", List.of()));
        } finally {
            ReflectionTestUtils.setField(appMpController, "subscribeTemplateId", "T1");
            ReflectionTestUtils.setField(appMpController, "subscribeSwitch", true);
        }
    }

    @Test
    void sendAiChatMessage() {
        // The expected text shows the message with a null role reaching the model as user;
        // AiChatCustomerApiStub builds it from model, message count 2, last role and last content.
        Map<?, ?> result = post("/wx/chat/sendAiChatMessage", List.of(message("system", "你是助手"), message(null, "你好")));
        assertThat(result.get("code")).isEqualTo(0);
        assertThat(result.get("data")).isEqualTo("stub-chat 收到 2 条消息，最后一条（user）：你好");

        // This passes only if the request asking for JSON reaches the model with response_format
        // json_object, the one case where AiChatCustomerApiStub returns a JSON object whose reply
        // field echoes the last content.
        String json = (String) post("/wx/chat/sendAiChatMessage", List.of(message(null, "请用JSON回答"))).get("data");
        assertThat(JSONUtil.parseObj(json).getStr("reply")).isEqualTo("请用JSON回答");
    }

    @Test
    void sendAiChatMessageErrors() {
        assertError(post("/wx/chat/sendAiChatMessage", List.of()), "消息内容不能为空");

        // Blanking aiModel means no model name; the expected text is the one AiChatCustomerApiStub
        // returns for a blank model.
        ReflectionTestUtils.setField(aiChatController, "aiModel", "");
        try {
            assertError(post("/wx/chat/sendAiChatMessage", List.of(message(null, "你好"))), "模型名称不能为空");
        } finally {
            ReflectionTestUtils.setField(aiChatController, "aiModel", "stub-chat");
        }

        // The timeout sits as the cause of a RuntimeException, so it must be found through the
        // cause chain to yield the timeout message.
        doThrow(new RuntimeException(new SocketTimeoutException("Read timed out"))).when(aiChatCustomerApi).sendMessage(any());
        assertError(post("/wx/chat/sendAiChatMessage", List.of(message(null, "你好"))), "模型思考超时，请重试");
    }

    @Test
    void aiChatTask() throws Exception {
        // The latch holds the spied sendMessage on the executor thread, so the first poll is
        // certain to see RUNNING; countDown then lets the real reply run.
        var release = new CountDownLatch(1);
        doAnswer(invocation -> {
            release.await();
            return invocation.callRealMethod();
        }).when(aiChatCustomerApi).sendMessage(any());

        Map<?, ?> submitted = post("/wx/chat/sendAiChatMessageAsync", List.of(message(null, "你好")));
        String taskId = (String) submitted.get("data");
        String path = "/wx/chat/getAiChatTaskResult?taskId=" + taskId;
        assertThat(get(path).get("status")).isEqualTo("RUNNING");

        release.countDown();
        // The task finishes on another thread, so the test polls for up to 10 seconds instead of
        // asserting at once.
        await().atMost(Duration.ofSeconds(10)).until(() -> "SUCCESS".equals(get(path).get("status")));
        assertThat(get(path).get("content")).isEqualTo("stub-chat 收到 1 条消息，最后一条（user）：你好");
        // Redis getExpire gives -1 for a key without expiry and -2 for a missing key, so a
        // positive value proves the stored result has a TTL.
        assertThat(redisTemplate.getExpire(RedisKeys.getAiChatTaskKey(taskId))).isPositive();

        // An unknown id still answers with code 0, since get checks it, and status EXPIRED rather
        // than an error.
        assertThat(get("/wx/chat/getAiChatTaskResult?taskId=unknown").get("status")).isEqualTo("EXPIRED");
        assertError(post("/wx/chat/sendAiChatMessageAsync", List.of()), "消息内容不能为空");
    }

    @Test
    void uploadMaterials() throws Exception {
        // QwMediaServerStub derives media_id as the MD5 hex of the received bytes, so equality
        // with this digest shows the file arrived unchanged.
        String md5 = DigestUtils.md5DigestAsHex(new ClassPathResource("static/qw/sample.txt").getInputStream());

        WeMediaVO temp = qwMaterialService.uploadTempFile(media(FILE_BASE + "sample.txt"));
        assertThat(temp.getErrCode()).isZero();
        assertThat(temp.getMediaId()).isEqualTo(md5);
        assertThat(temp.getType()).isEqualTo("file");

        WeMediaVO attachment = qwMaterialService.uploadAttachmentFile(media(FILE_BASE + "sample.txt"));
        assertThat(attachment.getMediaId()).isEqualTo(md5);
        // created_at is epoch seconds as text from the server clock, so only its presence is
        // checked.
        assertThat(attachment.getCreatedAt()).isNotBlank();
    }

    @Test
    void uploadMaterialsErrors() {
        assertThatThrownBy(() -> qwMaterialService.uploadTempFile(media("")))
                .isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> qwMaterialService.uploadTempFile(media("ftp://127.0.0.1/sample.txt")))
                .hasMessage("uploadTempFile-IOException").hasCauseInstanceOf(IllegalArgumentException.class);
        // empty.txt has no bytes, so QwMediaServerStub answers errcode 44001 with errmsg empty
        // media data, which is expected to surface as a plain RuntimeException.
        assertThatThrownBy(() -> qwMaterialService.uploadAttachmentFile(media(FILE_BASE + "empty.txt")))
                .isExactlyInstanceOf(RuntimeException.class).hasMessage("empty media data");
    }

    private static AiChatMessageDTO message(String role, String content) {
        var message = new AiChatMessageDTO();
        message.setRole(role);
        message.setContent(content);
        return message;
    }

    // Fixed name, type file and attachment type 1 leave the URL as the only thing that differs
    // between uploads.
    private static WeMediaReqDTO media(String url) {
        var file = new WeMediaReqDTO();
        file.setUrl(url);
        file.setName("sample.txt");
        file.setMediaType("file");
        file.setAttachmentType(1);
        return file;
    }

    // Checks nothing itself; callers assert the code through assertError or the returned map.
    private Map<?, ?> post(String path, Object body) {
        return rest.postForObject(path, body, Map.class);
    }

    /** 返回 CommonResult 的 data */
    private Map<?, ?> get(String path) {
        // Fails the test unless code is 0, and the cast suits only endpoints whose data is a JSON
        // object.
        Map<?, ?> result = rest.getForObject(path, Map.class);
        assertThat(result.get("code")).isEqualTo(0);
        return (Map<?, ?>) result.get("data");
    }

    private static void assertError(Map<?, ?> result, String msg) {
        assertThat(result.get("code")).isEqualTo(-1);
        assertThat(result.get("msg")).isEqualTo(msg);
    }
}
