/*
 * Fixes NetworkFlowStrategy as the type argument of this o_2 subclass.
 */
package app.di

import ak.o_2
import app.cachestrategy.NetworkFlowStrategy

class NetworkFlowStrategyToken : o_2<NetworkFlowStrategy>()
