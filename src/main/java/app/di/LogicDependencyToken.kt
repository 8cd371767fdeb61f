/*
 * Fixes nf.b_2 as the type argument; LogicProvider resolves LogicFactory's resource through it.
 */
package app.di

import ak.o_2

class LogicDependencyToken : o_2<nf.b_2>()
