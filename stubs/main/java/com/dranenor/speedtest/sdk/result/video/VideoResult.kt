// Stand-in for the speed test SDK's video result, a field of Result; this stand-in runs no video
// test.
package com.dranenor.speedtest.sdk.result.video

import kotlinx.serialization.Serializable

@Serializable
class VideoResult
