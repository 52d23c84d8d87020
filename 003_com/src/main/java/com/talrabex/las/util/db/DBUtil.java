/*
 * Builds one Hibernate session factory from the annotation configuration when the class is loaded,
 * and offers static helpers that begin, commit and roll back the transaction of that factory's
 * current session. Callers start with beginTransaction, then finish with commitTransaction or
 * rollback, which reach the same transaction through getCurrentSession. If building fails, the
 * error is logged and the factory stays null.
 */
package com.talrabex.las.util.db;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.springframework.beans.factory.BeanCreationException;

/**
 * Hibernate session and transaction helpers.
 */
public class DBUtil {

	protected static final Log logger = LogFactory.getLog(DBUtil.class);

	protected static Object lock = new Object();
	
	private static Configuration configuration;
	
    private static SessionFactory sessionFactory;
    
    private static boolean jtaUsed = false;

	static {
		if (sessionFactory == null) {
            try {
                sessionFactory = new AnnotationConfiguration()
                .configure().buildSessionFactory();
                
            } catch (ExceptionInInitializerError ee) {
                // The initializer error wraps the real cause; only a BeanCreationException has its
                // bean name, resource and message logged, and any other cause is not logged.
                Throwable e = ee.getException();
                if (e instanceof BeanCreationException) {
		            BeanCreationException bce = (BeanCreationException) e;
		            logger.error("Bean name: " + bce.getBeanName());
		            logger.error("Resource Description: " + bce.getResourceDescription());
		            logger.error("Message: " + bce.getMessage());
                }
            } catch (Throwable ex) {

                // Only this fixed text is logged here, without the exception itself.
                logger.error("Could not Build SessionFactory from the configuration. ");
            }
        }
	}

	/**
	 * Hibernate's configured current-session context decides which session this returns, so the
	 * begin, commit and rollback helpers act on one shared transaction.
	 */
	public static Session getCurrentSession() {
		return getSessionFactory().getCurrentSession();
	}
	
	public static Session beginTransaction() {
		Session session = getCurrentSession();
		session.beginTransaction();
		return session;
	}

	public static void commitTransaction() {
		getCurrentSession().getTransaction().commit();
	}
	
	public static void rollback() {		
		// only a transaction that is still open: a failure after the commit (or before the begin)
		// has nothing to roll back, and Hibernate refuses to roll back a transaction not begun
		org.hibernate.Transaction transaction = getCurrentSession().getTransaction();
		if (transaction != null && transaction.isActive()) {
			transaction.rollback();
		}
	}	
	
	protected static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public static boolean isJtaUsed() {
		return jtaUsed;
	}

	public static Object getLock() {
		return lock;
	}

	public static void main(String[] args) {	
		System.out.println("test");
	}

}
