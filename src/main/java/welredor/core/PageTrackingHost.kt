/*
 * Publicly combines three tracker interfaces and adds no members of its own.
 */
package welredor.core

interface PageTrackingHost :
    AnalyticsTracker,
    TimeFragment,
    LookingForStepFragment
