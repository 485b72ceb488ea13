package com.fenlatro.lthfs.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

/**
 * Device identifiers for the pay request's terminal info. Android hides the IMEI, the serial and
 * the real MAC from ordinary apps, so those fall back to "" or "unknown".
 */
object MacUtil {

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String {
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun getMac(context: Context): String {
        return try {
            val wlan = NetworkInterface.getByName("wlan0")
            wlan?.hardwareAddress?.joinToString(":") { String.format("%02X", it) } ?: "02:00:00:00:00:00"
        } catch (e: Exception) {
            "02:00:00:00:00:00"
        }
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun getSerialNumber(): String {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL
        } catch (e: Exception) {
            Build.UNKNOWN
        }
    }

    /**
     * An id made from the build properties: the same on every start of the same device.
     */
    fun getUniquePsuedoID(): String {
        val devInfo = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
        return UUID(devInfo.hashCode().toLong(), Build.FINGERPRINT.hashCode().toLong()).toString()
    }

    /**
     * The device's first IPv4 address that is not a loopback, or "" when it has none.
     */
    fun getlocalIp(): String {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                for (address in networkInterface.inetAddresses) {
                    if (!address.isLoopbackAddress && address is Inet4Address) {
                        return address.hostAddress ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
