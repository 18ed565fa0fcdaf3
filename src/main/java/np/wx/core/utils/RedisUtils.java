/*
 * Thin wrapper over the shared RedisTemplate for writing single values with a time-to-live in
 * seconds and reading them back.
 */
package np.wx.core.utils;

import jakarta.annotation.Resource;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisUtils {

    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * 写入缓存并设置过期时间（秒）
     */
    public void set(String key, Object value, long seconds) {
        redisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
    }

    public Object get(String key) {
        // Returns null when the key is absent or has expired.
        return redisTemplate.opsForValue().get(key);
    }
}
