/*
 * Records ResourceManager as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.resources.ResourceManager

class ResourcesLogicTypeToken : o_2<ResourceManager>()
