/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package com.ralmebex.statusdownloader.inapp;

public class BillingManager {

}
