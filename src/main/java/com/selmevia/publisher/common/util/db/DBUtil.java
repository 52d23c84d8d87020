package com.selmevia.publisher.common.util.db;

/**
 * The Hibernate session and transaction helpers of the publisher: the same as the LAS's
 * DBUtil (one session factory, one lock), under the publisher's name.
 */
public class DBUtil extends com.talrabex.las.util.db.DBUtil {
}
