/*
 * Interceptor that ignores its request and response and always returns null.
 */
package network

internal class NullInterceptor : Interceptor {
    override fun intercept( request: Request?, response: Response): InterceptResult? {
        return null
    }
}
