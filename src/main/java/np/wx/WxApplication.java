/*
 * Starts the Spring Boot application; scanning from np also registers the components under np.edc,
 * np.framework and np.stub.
 */
package np.wx;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类：扫描 np 下的全部组件，含 stubs/ 中的替身
 */
@SpringBootApplication(scanBasePackages = "np")
public class WxApplication {

    public static void main(String[] args) {
        SpringApplication.run(WxApplication.class, args);
    }
}
