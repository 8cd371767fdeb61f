package app.di

import ak.o_2

/**
 * Shares the nf.b_2 type argument with ConfigToken and LogicDependencyToken.
 */
class ConfigTypeToken : o_2<nf.b_2>()
