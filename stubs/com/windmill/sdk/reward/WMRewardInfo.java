// Stand-in for the WindMill ad SDK's reward info (an ad service, not rebuilt); the code reads
// none of its members.
package com.windmill.sdk.reward;

public class WMRewardInfo {
}
