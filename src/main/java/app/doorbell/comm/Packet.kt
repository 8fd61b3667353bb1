/*
 * Carries the JSON text that SocketClient writes as one line.
 */
package app.doorbell.comm

class Packet {
        var payload: String? = null

        // 命令名不会被保存
        fun setCmd(cmd: String?) {
        }

}
