/*
 * Subclass of o_2 whose type argument is fixed to FeatureModel.
 */
package app.di

import ak.o_2
import feature.FeatureModel

class FeatureModelToken : o_2<FeatureModel>()
