// Replacement for the platform SDK's order of the billing service, which nothing here starts.
package com.netease.ntunisdk.base;

public class OrderInfo {
}
