/*
 * Stand-in for the native library NatType (libNatType.so), which can't be had: the one function
 * that com.dravivia.nat.Nat declares, so that the library loads and answers on this machine. It
 * has no NAT detection and answers 0, no type known (the live view's debug lines show it as -1).
 * build/prepare.sh builds it into <build dir>/native, which the tests put on java.library.path.
 */
#include <stdint.h>

/* JNI: static native int getNatType(); the JNIEnv and class arguments are not needed. */
int32_t Java_com_dravivia_nat_Nat_getNatType(void *env, void *cls) {
    (void) env;
    (void) cls;
    return 0;
}
