/*
 * Creating the companion evaluates begin, which touches Instance.instance so the nested singleton
 * is constructed; begin always returns true.
 */
package app.doorbell.comm

internal interface Bootstrap {

    class Instance private constructor() {
        companion object {
            val instance = Instance()
        }
    }

    companion object {
        val begin = begin()

        @Suppress("UNUSED_EXPRESSION")
        private fun begin(): Boolean {
            //wake up Instance
            Instance.instance
            return true
        }
    }
}
