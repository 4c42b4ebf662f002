/*
 * Reads fields of a telephony network registration info object across Android versions. The
 * getters cast the object to NetworkRegistrationInfo on R and above and use its public accessors;
 * below R the Int and List getters fall back to a reflective call by method name, and the
 * CallResult getters return a no-such-method result. The NR state has no public accessor here, so
 * getNrState writes the object to a Parcel and reads that Parcel back field by field in the layout
 * chosen for the running SDK level. Each read must follow the writer's field order exactly,
 * because a Parcel holds raw values with no field names.
 */
package app.signal

import android.os.Build
import android.os.Parcel
import android.telephony.CellIdentity
import android.telephony.NetworkRegistrationInfo
import timber.log.Timber

/**
 * Compatibility layer for [NetworkRegistrationInfo], reading its values
 * directly, via reflection, or from the parcel layouts used by different
 * Android versions.
 */
object NetworkRegistrationInfos {

    /**
     * On R and above the public getter is used; below R the method is called reflectively by name
     * with the boxed Integer type, and the result is taken with getOrNull and cast to Int?.
     */
    fun getAccessNetworkTechnology(nri: Any): Int? {
        return asNetworkRegistrationInfo(nri)
            ?.accessNetworkTechnology
            ?: ReflectiveCall.call(
                nri,
                Int::class.javaObjectType,
                "getAccessNetworkTechnology"
            ).getOrNull() as Int?
    }

    fun getAvailableServices(nri: Any): List<*>? {
        return asNetworkRegistrationInfo(nri)
            ?.availableServices
            ?: ReflectiveCall.call(
                nri,
                List::class.java,
                "getAvailableServices"
            ).getOrNull() as List<*>?
    }

    /**
     * Unlike the Int and List getters, this has no reflective fallback: below R it returns the
     * no-such-method result.
     */
    fun getCellIdentity(nri: Any): CallResult<CellIdentity> {
        return asNetworkRegistrationInfo(nri)?.let { CallResult.of(it.cellIdentity) }
            ?: CallResult.createNoSuchMethod()
    }

    fun getDomain(nri: Any): Int? {
        return asNetworkRegistrationInfo(nri)
            ?.domain
            ?: ReflectiveCall.call(
                nri,
                Int::class.javaObjectType,
                "getDomain"
            ).getOrNull() as Int?
    }

    /**
     * Q is accepted here even though asNetworkRegistrationInfo needs R, because this path reads
     * the Parcel and calls no accessor that exists only on R and above.
     */
    fun getNrState(nri: Any): Int? {
        return if (SdkVersions.current() < Build.VERSION_CODES.Q) {
            null
        } else {
            nri as NetworkRegistrationInfo
        }?.run {
            // Write the info to a Parcel and read the NR state back from its layout
            val p = Parcel.obtain()
            // Flags 0 asks for a plain write with no special parcelable flags.
            this.writeToParcel(p, 0)

            // The position after writing marks the end of the written data; a layout is trusted
            // only if reading ends exactly here.
            val initialPosition = p.dataPosition()
            // Reading must start from the first written field.
            p.setDataPosition(0)

            // Any exception from a layout that does not match becomes null, and the Parcel is
            // still recycled below because this catch is local.
            @Suppress("TooGenericExceptionCaught")
            val readService = try {
                // Layouts by SDK level: Q and R use the V29 reader, S through S_V2 use V31,
                // TIRAMISU tries V33 then V31, and UPSIDE_DOWN_CAKE tries two V34 variants. Any
                // other level gives null. The Q, R and S branches return their value without the
                // end-position check.
                when (Build.VERSION.SDK_INT) {
                    in Build.VERSION_CODES.Q..Build.VERSION_CODES.R -> readNrStateV29(p)
                    in Build.VERSION_CODES.S..Build.VERSION_CODES.S_V2 -> readNrStateV31(p)
                    Build.VERSION_CODES.TIRAMISU -> {
                        @Suppress("TooGenericExceptionCaught")
                        val nrStateV33 = try {
                            // V33 has one more int than V31. If the platform wrote the V31 layout,
                            // this read is misaligned from the fourth field on, and either throws
                            // or ends somewhere other than initialPosition.
                            readNrStateV33(p).takeIf { p.dataPosition() == initialPosition }
                        } catch (e: Exception) {
                            null
                        }
                        nrStateV33 ?: run {
                            // Rewinds so the V31 attempt reads from the first field again, not
                            // from wherever the failed V33 attempt stopped.
                            p.setDataPosition(0)
                            // If this check also fails, the TIRAMISU branch yields null.
                            readNrStateV31(p).takeIf { p.dataPosition() == initialPosition }
                        }
                    }
                    // initialPosition is passed in because this reader rewinds and checks the end
                    // position itself.
                    Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> readNrStateV34(p, initialPosition)
                    else -> null
                }
            } catch (e: Exception) {
                null
            }

            // Recycling returns the Parcel to the pool, so p must not be used after this; the
            // value was already read into readService.
            p.recycle()
            readService
        }
    }


    // Layout without initialRegistrationState
    private fun readNrStateV31(p: Parcel): Int {
        // Field order: domain, transport type, registration state, roaming type, access
        // technology, reject cause, emergency flag, service list, cell identity, two optional
        // nested infos, NR state, registered PLMN, carrier aggregation flag.
        val domain = p.readInt()
        val transportType = p.readInt()
        val registrationState = p.readInt()
        val roamingType = p.readInt()
        val accessNetworkTechnology = p.readInt()
        val rejectCause = p.readInt()
        val emergencyOnly = p.readBoolean()

        val availableServices = mutableListOf<Any>()
        // The list is read into a fresh mutable list only to move the position past it.
        p.readList(availableServices, Int::class.java.classLoader)
        val cellIdentity = p.readParcelable<CellIdentity>(CellIdentity::class.java.classLoader)

        // Each optional nested info is preceded by a string; a non-null string means the nested
        // object follows and is read from the Parcel, moving the position past it, while null
        // means nothing more is read for it.
        val fakeVoiceSpecificRegistrationInfo =
            if (p.readString() != null) VoiceRegistrationInfo(p) else null
        val fakeDataSpecificRegistrationInfoV31 =
            if (p.readString() != null) DataRegistrationInfoV31(p) else null

        val nrState = p.readInt()
        // These trailing fields do not affect the result, but they must be read so the TIRAMISU
        // caller's end-position check can match.
        val rplmn = p.readString()
        val isUsingCarrierAggregation = p.readBoolean()

        // Logs every parsed field at debug level, which shows which layout was tried.
        Timber.d(
            "domain: $domain, " +
                    "transportType: $transportType, " +
                    "registrationState: $registrationState, " +
                    "roamingType: $roamingType, " +
                    "accessNetworkTechnology: $accessNetworkTechnology, " +
                    "rejectCause: $rejectCause, " +
                    "emergencyOnly: $emergencyOnly, " +
                    "availableServices: $availableServices, " +
                    "cellIdentity: $cellIdentity, " +
                    "fakeVoiceSpecificRegistrationInfo: $fakeVoiceSpecificRegistrationInfo, " +
                    "fakeDataSpecificRegistrationInfoV31: $fakeDataSpecificRegistrationInfoV31, " +
                    "nrState: $nrState, " +
                    "rplmn: $rplmn, " +
                    "isUsingCarrierAggregation: $isUsingCarrierAggregation"
        )

        // Returns without checking the end position; on TIRAMISU the caller does that check.
        return nrState
    }

    // Layout with initialRegistrationState
    private fun readNrStateV33(p: Parcel): Int {
        val domain = p.readInt()
        val transportType = p.readInt()
        val registrationState = p.readInt()
        // Read right after registrationState; this extra int is the only difference from the V31
        // reader.
        val initialRegistrationState = p.readInt()
        val roamingType = p.readInt()
        val accessNetworkTechnology = p.readInt()
        val rejectCause = p.readInt()
        val emergencyOnly = p.readBoolean()

        val availableServices = mutableListOf<Any>()
        p.readList(availableServices, Int::class.java.classLoader)
        val cellIdentity = p.readParcelable<CellIdentity>(CellIdentity::class.java.classLoader)

        val fakeVoiceSpecificRegistrationInfo =
            if (p.readString() != null) VoiceRegistrationInfo(p) else null
        // The nested data info in this layout is read with the V31 reader class.
        val fakeDataSpecificRegistrationInfoV31 =
            if (p.readString() != null) DataRegistrationInfoV31(p) else null

        val nrState = p.readInt()
        val rplmn = p.readString()
        val isUsingCarrierAggregation = p.readBoolean()

        Timber.d(
            "domain: $domain, " +
                    "transportType: $transportType, " +
                    "registrationState: $registrationState, " +
                    "initialRegistrationState: $initialRegistrationState, " +
                    "roamingType: $roamingType, " +
                    "accessNetworkTechnology: $accessNetworkTechnology, " +
                    "rejectCause: $rejectCause, " +
                    "emergencyOnly: $emergencyOnly, " +
                    "availableServices: $availableServices, " +
                    "cellIdentity: $cellIdentity, " +
                    "fakeVoiceSpecificRegistrationInfo: $fakeVoiceSpecificRegistrationInfo, " +
                    "fakeDataSpecificRegistrationInfoV31: $fakeDataSpecificRegistrationInfoV31, " +
                    "nrState: $nrState, " +
                    "rplmn: $rplmn, " +
                    "isUsingCarrierAggregation: $isUsingCarrierAggregation"
        )

        return nrState
    }

    // Tries the layout without isNonTerrestrialNetwork first, then the one with it
    private fun readNrStateV34(p: Parcel, initialPosition: Int): Int? {
        // First attempt: the V33 field order with the nested data info read by
        // DataRegistrationInfoV34, ending at the carrier aggregation flag.
        return try {
            val domain = p.readInt()
            val transportType = p.readInt()
            val registrationState = p.readInt()
            val initialRegistrationState = p.readInt()
            val roamingType = p.readInt()
            val accessNetworkTechnology = p.readInt()
            val rejectCause = p.readInt()
            val emergencyOnly = p.readBoolean()

            val availableServices = mutableListOf<Any>()
            p.readList(availableServices, Int::class.java.classLoader)
            val cellIdentity = p.readParcelable<CellIdentity>(CellIdentity::class.java.classLoader)

            val fakeVoiceSpecificRegistrationInfo =
                if (p.readString() != null) VoiceRegistrationInfo(p) else null
            val fakeDataSpecificRegistrationInfoV34 =
                if (p.readString() != null) DataRegistrationInfoV34(p) else null

            val nrState = p.readInt()
            val rplmn = p.readString()
            val isUsingCarrierAggregation = p.readBoolean()

            Timber.d(
                "domain: $domain, " +
                        "transportType: $transportType, " +
                        "registrationState: $registrationState, " +
                        "initialRegistrationState: $initialRegistrationState, " +
                        "roamingType: $roamingType, " +
                        "accessNetworkTechnology: $accessNetworkTechnology, " +
                        "rejectCause: $rejectCause, " +
                        "emergencyOnly: $emergencyOnly, " +
                        "availableServices: $availableServices, " +
                        "cellIdentity: $cellIdentity, " +
                        "fakeVoiceSpecificRegistrationInfo: $fakeVoiceSpecificRegistrationInfo, " +
                        "fakeDataSpecificRegistrationInfoV34: $fakeDataSpecificRegistrationInfoV34, " +
                        "nrState: $nrState, " +
                        "rplmn: $rplmn, " +
                        "isUsingCarrierAggregation: $isUsingCarrierAggregation"
            )

            // The value counts only if the read ended where writing ended. For example, if the
            // platform also wrote one more trailing boolean, this read stops one int short, and
            // the result becomes null so the second attempt runs.
            nrState.takeIf { p.dataPosition() == initialPosition }
        } catch (e: Exception) {
            null
        }.let {
            // Reached when the first attempt threw or ended at the wrong position.
            it ?: run {
                // Rewinds so the second attempt starts at the first field.
                p.setDataPosition(0)

                @Suppress("TooGenericExceptionCaught")
                try {
                    val domain = p.readInt()
                    val transportType = p.readInt()
                    val registrationState = p.readInt()
                    val initialRegistrationState = p.readInt()
                    val roamingType = p.readInt()
                    val accessNetworkTechnology = p.readInt()
                    val rejectCause = p.readInt()
                    val emergencyOnly = p.readBoolean()

                    val availableServices = mutableListOf<Any>()
                    p.readList(availableServices, Int::class.java.classLoader)
                    val cellIdentity =
                        p.readParcelable<CellIdentity>(CellIdentity::class.java.classLoader)

                    val fakeVoiceSpecificRegistrationInfo =
                        if (p.readString() != null) VoiceRegistrationInfo(p) else null
                    val fakeDataSpecificRegistrationInfoV34 =
                        if (p.readString() != null) DataRegistrationInfoV34(p) else null

                    val nrState = p.readInt()
                    val rplmn = p.readString()
                    val isUsingCarrierAggregation = p.readBoolean()
                    // The one field this attempt adds after the carrier aggregation flag.
                    val isNonTerrestrialNetwork = p.readBoolean()

                    Timber.d(
                        "domain: $domain, " +
                                "transportType: $transportType, " +
                                "registrationState: $registrationState, " +
                                "initialRegistrationState: $initialRegistrationState, " +
                                "roamingType: $roamingType, " +
                                "accessNetworkTechnology: $accessNetworkTechnology, " +
                                "rejectCause: $rejectCause, " +
                                "emergencyOnly: $emergencyOnly, " +
                                "availableServices: $availableServices, " +
                                "cellIdentity: $cellIdentity, " +
                                "fakeVoiceSpecificRegistrationInfo: $fakeVoiceSpecificRegistrationInfo, " +
                                "fakeDataSpecificRegistrationInfoV34: $fakeDataSpecificRegistrationInfoV34, " +
                                "nrState: $nrState, " +
                                "rplmn: $rplmn, " +
                                "isUsingCarrierAggregation: $isUsingCarrierAggregation, " +
                                "isNonTerrestrialNetwork: $isNonTerrestrialNetwork"
                    )

                    // If this check also fails, readNrStateV34 returns null and getNrState gives
                    // null.
                    nrState.takeIf { p.dataPosition() == initialPosition }
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    // Layout that ends with nrState
    private fun readNrStateV29(p: Parcel): Int {
        // Oldest layout: no initialRegistrationState, nested data read by DataRegistrationInfoV29,
        // and nothing after the NR state.
        val domain = p.readInt()
        val transportType = p.readInt()
        val registrationState = p.readInt()
        val roamingType = p.readInt()
        val accessNetworkTechnology = p.readInt()
        val rejectCause = p.readInt()
        val emergencyOnly = p.readBoolean()

        val availableServices = mutableListOf<Any>()
        p.readList(availableServices, Int::class.java.classLoader)
        val cellIdentity = p.readParcelable<CellIdentity>(CellIdentity::class.java.classLoader)

        val fakeVoiceSpecificRegistrationInfo =
            if (p.readString() != null) VoiceRegistrationInfo(p) else null
        val fakeDataSpecificRegistrationInfoV29 =
            if (p.readString() != null) DataRegistrationInfoV29(p) else null

        // Being the last field, the NR state is read with no end-position check in the caller.
        val nrState = p.readInt()

        Timber.d(
            "domain: $domain, " +
                    "transportType: $transportType, " +
                    "registrationState: $registrationState, " +
                    "roamingType: $roamingType, " +
                    "accessNetworkTechnology: $accessNetworkTechnology, " +
                    "rejectCause: $rejectCause, " +
                    "emergencyOnly: $emergencyOnly, " +
                    "availableServices: $availableServices, " +
                    "cellIdentity: $cellIdentity, " +
                    "fakeVoiceSpecificRegistrationInfo: $fakeVoiceSpecificRegistrationInfo, " +
                    "fakeDataSpecificRegistrationInfoV29: $fakeDataSpecificRegistrationInfoV29, " +
                    "nrState: $nrState"
        )

        return nrState
    }

    /**
     * Same pattern as getCellIdentity: it has no reflective fallback and gives the no-such-method
     * result below R.
     */
    fun getRegisteredPlmn(nri: Any): CallResult<String> {
        return asNetworkRegistrationInfo(nri)?.let { CallResult.of(it.registeredPlmn) }
            ?: CallResult.createNoSuchMethod()
    }

    /**
     * Same fallback as getAccessNetworkTechnology: the public getter on R and above, otherwise a
     * reflective call to getTransportType with the boxed Integer type.
     */
    fun getTransportType(nri: Any): Int? {
        return asNetworkRegistrationInfo(nri)
            ?.transportType
            ?: ReflectiveCall.call(
                nri,
                Int::class.javaObjectType,
                "getTransportType"
            ).getOrNull() as Int?
    }

    /**
     * This and the two boolean getters below wrap the public accessor in a CallResult on R and
     * above and have no reflective path.
     */
    fun isRegistered(nri: Any): CallResult<Boolean> {
        return asNetworkRegistrationInfo(nri)?.let { CallResult.of(it.isRegistered) }
            ?: CallResult.createNoSuchMethod()
    }

    fun isRoaming(nri: Any): CallResult<Boolean> {
        return asNetworkRegistrationInfo(nri)?.let { CallResult.of(it.isRoaming) }
            ?: CallResult.createNoSuchMethod()
    }

    fun isSearching(nri: Any): CallResult<Boolean> {
        return asNetworkRegistrationInfo(nri)?.let { CallResult.of(it.isSearching) }
            ?: CallResult.createNoSuchMethod()
    }

    /**
     * Converts given [Any] to [NetworkRegistrationInfo] based on API level.
     */
    private fun asNetworkRegistrationInfo(o: Any): NetworkRegistrationInfo? {
        // The public accessors used by the getters above need R, so earlier levels give null and
        // callers fall back or report no such method.
        return if (SdkVersions.current() < Build.VERSION_CODES.R) {
            null
        } else {
            // On R and above the cast is unchecked against the argument's real class, so an object
            // of another type throws ClassCastException here instead of giving null.
            o as NetworkRegistrationInfo
        }
    }
}
