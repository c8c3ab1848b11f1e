/*
 * Serializable news item with task ID, and a login success flag.
 */
package com.drabetro.cloud.entities

import java.io.Serializable

class NewItem(var title: String?, var url: String?, var task_id: Int) : Serializable

class LoginAccountEntity(val isSuccess: Boolean)
