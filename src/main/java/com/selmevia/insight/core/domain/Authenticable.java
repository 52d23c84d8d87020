package com.selmevia.insight.core.domain;

/**
 * Something a request can be authenticated as (a signed-in user).
 */
public interface Authenticable {
}
