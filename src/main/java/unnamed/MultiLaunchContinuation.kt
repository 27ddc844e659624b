package unnamed

class MultiLaunchContinuation(
    private val repository: l61,
    private val request: fv1,
    private val mode: Byte,
) {
    suspend fun launch() {
        // mode 0 goes through f4.n, mode 1 through vk.o with a u50, any other value builds a zx.
        when (mode) {
            0.toByte() -> {
                f4.n(
                    li(
                        repository,
                        request,
                        null,
                        1.toByte()
                    )
                )
            }

            1.toByte() -> {
                vk.o(
                    repository,
                    u50(
                        request,
                        null
                    )
                )
            }

            else -> {
                // The request feeds xp0, two yp0 variants and j6; their wrappers go to zx with
                // fresh hc and va1.
                val xp = xp0(request, 0.toByte())
                val yp = yp0(request, 0.toByte())
                val yp1 = yp0(request, 1.toByte())
                val j1 = j6(request, 8.toByte())
                val wi1 = wi(xp, 5.toByte())
                val p1 = p(yp, 8.toByte())
                val hc1 = hc(6.toByte())
                val va = va1()
                vk.o(
                    repository, zx(
                        hc1,
                        va,
                        null,
                        wi1,
                        j1,
                        yp1,
                        p1,
                        null
                    )
                )
            }
        }
    }
}
