// Stand-in for the framework's ErrorCode, which no registry serves: only the members this project calls.
package np.framework.common.exception;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ErrorCode {

    private Integer code;

    private String msg;
}
