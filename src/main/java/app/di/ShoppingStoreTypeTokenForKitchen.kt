/*
 * Records NetworkOnlyStrategy as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import app.cachestrategy.NetworkOnlyStrategy

class ShoppingStoreTypeTokenForKitchen : o_2<NetworkOnlyStrategy>()
