package se.drarezo.pager.sip

class SipProfileParser {
    class SipProfileInfo(
        var protocol: String,
        var user: String,
        var pass: String,
        var host: String,
        var port:Int
    )

    fun parse(profile: String): SipProfileInfo {
        val protocolSplit = listOf(profile.substringBeforeLast('@'), profile.substringAfterLast('@', ""))
        val protocolUserPassSplit = protocolSplit[0].split(':', limit = 3)
        val hosPortSplit = protocolSplit[1].split(':')
        return SipProfileInfo(
            protocolUserPassSplit[0],
            protocolUserPassSplit[1],
            protocolUserPassSplit[2],
            hosPortSplit[0],
            hosPortSplit[1].toInt()
        )
    }
}
