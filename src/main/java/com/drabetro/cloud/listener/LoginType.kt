/*
 * Enumerates login kinds; the only one here is GDY_LOGIN.
 */
package com.drabetro.cloud.listener

enum class LoginType {
    GDY_LOGIN
}
