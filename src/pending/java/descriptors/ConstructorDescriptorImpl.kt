package descriptors

import descriptors.f_2
import wi.b_2
import wi.e_2
import wi.k0_2
import wi.q0_2
import xi.h_2

/**
 * The name comes from property and most values from the getter; only the setter's presence is
 * used.
 */
class ConstructorDescriptorImpl(
    ownerDescriptor: e_2,
    getterMethod: q0_2,
    setterMethod: q0_2?,
    property: k0_2
) : f_2(
    ownerDescriptor,
    h_2.a_2.b,
    getterMethod.k(),
    getterMethod.visibility,
    setterMethod != null,
    property.name,
    getterMethod.i(),
    null,
    b_2.a_2.DECLARATION,
    false,
    null
)
