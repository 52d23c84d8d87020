/*
 * Stand-in for QuickTime for Java (Apple; no registry serves it): quicktime.app.view.QTComponent.
 * QuickTime is not installed here, so no session opens: QTSession.open()
 * fails and the client goes on without QuickTime, as on a machine that
 * lacks it.
 */
package quicktime.app.view;

import java.awt.Component;

/** What shows a QuickTime movie in AWT. */
public interface QTComponent
{
	Component asComponent();
}
