/*
 * Callback contract for events carrying an integer code and an optional payload of any type.
 */
package app.device.request

interface EventSink {

    companion object

    fun onEvent(event: Int, data: Any?)
}
