/*
 * Reacts to Spring application context lifecycle events to run a Quartz scheduler and keep three
 * standing tasks in place. On a refresh it takes the query service and scheduler beans from the
 * context, adjusts stored task status, starts the scheduler if needed, and applies the configured
 * debug level and error properties. It then checks for a loader task and two URL-requester tasks
 * by name, scheduling any that is missing. On a close it shuts down a started scheduler. The
 * schedule helpers rely on applicationContext and queryService set earlier in the refresh branch.
 * A failure in one step is logged or printed and does not stop the later steps.
 */
package com.talrabex.las.web.listener;

import com.talrabex.insight.server.Debug;
import com.talrabex.las.LASException;
import com.talrabex.las.command.SchedulerInformation;
import com.talrabex.las.service.QueryService;
import com.talrabex.las.service.SchedulerService;
import com.talrabex.las.task.Task;
import com.talrabex.las.util.ExceptionUtil;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 *
 * RefreshListener starts the scheduler and schedules the standard tasks when
 * the application context is refreshed, and shuts the scheduler down when
 * the context is closed.
 */
public class RefreshListener implements ApplicationListener
{
    protected final Log logger = LogFactory.getLog(getClass());    
    /**
     * Default Insight debug level, used unless setInsightDebugLevel is called before the refresh
     * event.
     */
    protected int insightDebugLevel = 3;
    /**
     * Stays null unless injected; it is handed unchanged to ExceptionUtil on every refresh.
     */
    protected Properties errorProperties = null;
    
    /**
     * Filled in during the refresh branch; the schedule helpers read these instead of taking
     * parameters.
     */
    ApplicationContext applicationContext = null;
    SchedulerInformation schedulerInformationForLoader = null;
    SchedulerInformation schedulerInformationForGetPublic = null;
    SchedulerInformation schedulerInformationForPrepPublic = null;
    SchedulerService schedulerService = null;
    QueryService queryService = null;

    /**
     * Events other than refresh and close fall through both branches and are ignored. A second
     * refresh repeats the whole setup, but tasks already found by name are not scheduled twice.
     */
    public void onApplicationEvent(ApplicationEvent event)
    {
        logger.debug("onApplicationEvent(...)");
        if (event instanceof ContextRefreshedEvent)
        {
            ContextRefreshedEvent crEvent = (ContextRefreshedEvent)event;
            applicationContext = crEvent.getApplicationContext();                       
            // Kept in a field because scheduleLoader, scheduleGetPublic and schedulePrepPublic all
            // query through it after this method hands off to them.
            queryService = (QueryService)applicationContext.getBean("queryService");
            
            Scheduler scheduler = (Scheduler)applicationContext.getBean("scheduler");
            try
            {
                // Task status is adjusted before the scheduler starts. If it throws, the error is
                // logged and startup goes on.
                queryService.adjustTaskStatus();
            }
            catch (LASException le)
            {
                logger.error("Error: onApplicationEvent(...): " + le.getMessage());
            }
            try
            {
                // The isStarted guard keeps a repeated refresh from starting a running scheduler
                // again.
                if (!scheduler.isStarted())
                {
                    scheduler.start();
                    logger.info("onApplicationEvent(...):  Scheduler started.");
                }
            }
            catch (SchedulerException e)
            {
                // If starting fails, the message is logged and setup continues, so the tasks below
                // are still scheduled.
                logger.info("Error: onApplicationEvent(...): ContextRefreshedEvent: " + e.getMessage());
            }
            
            // Applied on every refresh, using whatever the setters supplied, or 3 and null by
            // default.
            Debug.setDebugLevel(insightDebugLevel);
            ExceptionUtil.setErrorProperties(errorProperties);
            
            logger.info("Insight lib debug level is set to: " + Debug.getDebugLevel());

            // The three tasks are handled one after another, and each helper catches its own
            // exceptions, so one failure does not skip the others.
            scheduleLoader();
            scheduleGetPublic();
            schedulePrepPublic();
        }

        else if (event instanceof ContextClosedEvent)
        {
            ContextClosedEvent ccEvent = (ContextClosedEvent) event;
            // This local variable shadows the field, so shutdown uses the context that is closing.
            ApplicationContext applicationContext = ccEvent.getApplicationContext();
            Scheduler scheduler = (Scheduler)applicationContext.getBean("scheduler");

            try
            {
                // Shutdown is attempted only when the scheduler reports it was started.
                if (scheduler.isStarted())
                {
                    logger.info("onApplicationEvent(...):  Scheduler shutting down.");
                    scheduler.shutdown();
                    logger.info("onApplicationEvent(...):  Scheduler has been shut down.");
                }
            }
            catch (SchedulerException e)
            {
                logger.info("Error: onApplicationEvent(...): ContextClosedEvent: " + e.getMessage());
            }
        }
    }

    public void setInsightDebugLevel( int level )
    {
        insightDebugLevel = level;
    }

    public int getInsightDebugLevel()
    {
        return insightDebugLevel;
    }

    public void setErrorProperties( Properties properties )
    {
        errorProperties = properties;
    }

    /**
     * Returns the error properties despite the general name.
     */
    public Properties getProperties()
    {
        return errorProperties;
    }
    /**
     * Decides among scheduling, rescheduling or leaving the loader alone. If getScheduledTask
     * throws, loader stays null and a new loader is scheduled, just as when no task of that name
     * exists.
     */
    void scheduleLoader()
    {
        logger.debug("sheduleLoader()");

        schedulerInformationForLoader =
            (SchedulerInformation)applicationContext.getBean("theSchedulerInformationForLoader");

        // Re-fetched in each helper; every call overwrites the same field with the
        // "schedulerService" bean.
        schedulerService =
            (SchedulerService)applicationContext.getBean("schedulerService");

        // check if the loader is already scheduled. if not, then schedule
        Task loader = null;
        try
        {
            loader = queryService.getScheduledTask(schedulerInformationForLoader.getTaskName());
        }
        catch (LASException le)
        {
            le.printStackTrace();
        }

        logger.debug("sheduleLoader(): found loader? " + loader);

        try
        {
            if (loader == null)
            {
                logger.debug("scheduleLoader(): Loader did not exist. Scheduled a new loader.");
                schedulerService.scheduleLoader(schedulerInformationForLoader);
            }
            // reschedule loader if schedulerInformationForLoader.reload=='true'
            else if (schedulerInformationForLoader.getReload())
            {
                boolean rescheduled = schedulerService.reschedule(schedulerInformationForLoader);
                logger.debug("scheduleLoader(): loader rescheduled = " + rescheduled);

                logger.info("schedulerInformationForLoader: reload = true: rescheduled the loader");
            }
        }
        catch (LASException le)
        {
            le.printStackTrace();
        }        
    }

    /**
     * Same lookup-then-schedule flow as the loader, but with no reload branch. An existing
     * GetPublic task is never changed here, and a missing one is scheduled through
     * scheduleURLRequester.
     */
    void scheduleGetPublic()
    {
        logger.debug("sheduleGetPublic()");

        schedulerInformationForGetPublic =
            (SchedulerInformation)applicationContext.getBean("theSchedulerInformationForGetPublic");

        schedulerService =
            (SchedulerService)applicationContext.getBean("schedulerService");

        // check if the GetPublic task is already scheduled. if not, then schedule it
        Task GetPublic = null;
        try
        {
            GetPublic = queryService.getScheduledTask(schedulerInformationForGetPublic.getTaskName());
        }
        catch (LASException le)
        {
            le.printStackTrace();
        }

        logger.debug("sheduleGetPublic(): found GetPublic? " + GetPublic);

        try
        {
            // A failed lookup also leaves GetPublic null, which leads to scheduling a new one.
            if (GetPublic == null)
            {
            logger.debug("scheduleGetPublic(): GetPublic did not exist. Scheduled a new GetPublic.");
                schedulerService.scheduleURLRequester(schedulerInformationForGetPublic);
            }
        }
        catch (LASException le)
        {
            le.printStackTrace();
        }
    }

    /**
     * Mirrors scheduleGetPublic, using the "theSchedulerInformationForPrepPublic" bean. It
     * schedules only when no task of that name is found.
     */
    void schedulePrepPublic()
    {
        logger.debug("shedulePrepPublic()");

        schedulerInformationForPrepPublic =
            (SchedulerInformation)applicationContext.getBean("theSchedulerInformationForPrepPublic");

        schedulerService =
            (SchedulerService)applicationContext.getBean("schedulerService");

        // check if the PrepPublic task is already scheduled. if not, then schedule it
        Task PrepPublic = null;        
        try
        {
         PrepPublic = queryService.getScheduledTask(schedulerInformationForPrepPublic.getTaskName());
        }
        catch (LASException le)
        {
            le.printStackTrace();
        }

        logger.debug("shedulePrepPublic(): found PrepPublic? " + PrepPublic);

        try
        {

            // As with the other helpers, a lookup exception leaves PrepPublic null and results in
            // a new schedule.
            if (PrepPublic == null)
            {
            logger.debug("schedulePrepPublic(): PrepPublic did not exist. Scheduled a new PrepPublic.");
                schedulerService.scheduleURLRequester(schedulerInformationForPrepPublic);
            }
        }
        catch (LASException le)
        {
            le.printStackTrace();
        }            
    }
}
