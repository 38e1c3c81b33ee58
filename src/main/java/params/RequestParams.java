package params;

import java.util.HashMap;

/**
 * Query parameters of a {@link request.RequestTask}, sent in the address as name=value pairs.
 */
public class RequestParams extends HashMap<String, String> {
}
