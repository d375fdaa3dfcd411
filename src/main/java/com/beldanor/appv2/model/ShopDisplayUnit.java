package com.beldanor.appv2.model;

/**
 * A display unit of the shop list's header; the list makes one and reads nothing from it.
 */
public class ShopDisplayUnit {
}
