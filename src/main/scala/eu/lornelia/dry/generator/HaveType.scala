/*
 * Chainable mixin methods that rewrite the mutable typee in place, wrapping or unwrapping it.
 */
package eu.lornelia.dry.generator

trait HaveType {

    var typee: Type

    def optional: this.type = {
        typee = OPTION.typee(typee)
        this
    }

    def multiple: this.type = {
        typee = LIST.typee(typee)
        this
    }

    def fallible: this.type = {

        // This guard keeps repeated calls from nesting Try inside Try.
        if (!typee.isTry) {
            typee = TRY.typee(typee)
        }
        this
    }

    def unwrapp: this.type = {
        typee = typee.wrappedType
        this
    }
}
