/*
 * Defines two beans: a bounded thread pool named aiChatExecutor and a RedisTemplate that stores
 * keys as plain strings and values as JSON.
 */
package np.wx.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class WxConfig {

    /**
     * AI 对话异步任务线程池
     */
    @Bean(name = "aiChatExecutor")
    public ThreadPoolTaskExecutor aiChatExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(4);
        // Threads beyond the 4 core ones start only once the 100-slot queue is full, so at most 8
        // running plus 100 queued, 108 tasks, are held; the next one is rejected by the default
        // abort policy.
        executor.setMaxPoolSize(8);
        executor.setQueueCapacity(100);
        executor.setThreadNamePrefix("ai-chat-");
        return executor;
    }

    /**
     * 字符串键、JSON 值的 RedisTemplate
     */
    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        template.setKeySerializer(RedisSerializer.string());
        template.setValueSerializer(RedisSerializer.json());
        return template;
    }
}
