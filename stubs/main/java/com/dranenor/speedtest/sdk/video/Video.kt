// Stand-in for the speed test SDK's video test types, which TestHandler names; this stand-in runs
// no video test.
package com.dranenor.speedtest.sdk.video

class VideoSuiteResult

class VideoTestError

class VideoTestState
