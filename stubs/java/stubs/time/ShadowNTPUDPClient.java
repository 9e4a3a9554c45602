package stubs.time;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the network time server the engine asks (LordedexMeEngine.networkTimeHost, which
 * BackendServer points at this machine, where no time server runs on the NTP port): it answers at
 * once with this machine's clock as the server's receive and transmit time.
 */
@Implements(NTPUDPClient.class)
public class ShadowNTPUDPClient {

    @Implementation
    protected TimeInfo getTime(InetAddress host) {
        NtpV3Impl message = new NtpV3Impl();
        message.setMode(NtpV3Packet.MODE_SERVER);
        message.setVersion(NtpV3Packet.VERSION_3);
        message.setStratum(1);
        long clock = System.currentTimeMillis();
        TimeStamp now = TimeStamp.getNtpTime(clock);
        message.setReceiveTimeStamp(now);
        message.setTransmitTime(now);
        return new TimeInfo(message, clock);
    }
}
