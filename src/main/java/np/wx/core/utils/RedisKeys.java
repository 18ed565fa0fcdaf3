/*
 * Builds Redis key strings by joining a fixed prefix with an id or code. The class is static-only,
 * so callers get matching keys without repeating the prefixes.
 */
package np.wx.core.utils;

public final class RedisKeys {
    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private RedisKeys(){}
    /** OSS图片*/
    private final static String OSS_FILE_KEY = "oss:";

    /** 商品*/
    private final static String PRODUCT_KEY = "product:id:";

    /** 文章*/
    private final static String ARTICLE_KEY = "article:id:";

    /** 规范文件*/
    private final static String EXT_DOC_KEY = "extdoc:id:";

    /** 系统配置*/
    private final static String SYSTEM_CONFIG_KEY = "beluga:configure:";

    /** 后台用户头像缓存*/
    private final static String CUSTOMER_USERPIC_KEY = "customer:userpic:";

    /** AI 对话异步任务 */
    private final static String AI_CHAT_TASK_KEY = "wx:ai:chat:task:";

    /**
     * 生成OSS文件的rediskey
     */
    public static String getOSSFileKey(String code){
        // Uses plain string concatenation, so a null code gives "oss:null" rather than an
        // exception.
        return OSS_FILE_KEY + code;
    }

    /**
     * 生成系统配置的rediskey
     */
    public static String getSysConfigKey(String active){
        return SYSTEM_CONFIG_KEY + active;
    }

    /**
     * 产品id映射
     */
    public static String getProductKey(int id){
        // The int id is appended in decimal, e.g. 42 gives "product:id:42".
        return PRODUCT_KEY + id;
    }

    public static String getExtDocKey(int id){ return EXT_DOC_KEY + id;}

    public static String getArticleKey(int id){ return ARTICLE_KEY + id;}

    /**
     * 用户头像
     */
    public static String getCustomerPicKey(int id) {
        return CUSTOMER_USERPIC_KEY + id;
    }

    /**
     * The taskId is appended as given, e.g. "abc" gives "wx:ai:chat:task:abc".
     */
    public static String getAiChatTaskKey(String taskId) {
        return AI_CHAT_TASK_KEY + taskId;
    }

}
