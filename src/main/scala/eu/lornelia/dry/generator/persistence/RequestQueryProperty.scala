package eu.lornelia.dry.generator.persistence

case class RequestQueryProperty(belongsTo: Query,
                                override val basicName: String,
                                override val mappedTo: PersistenceProperty,
                                request: RequestType.RequestType,
                                operator: Operator.Operator) extends QueryProperty {

  // Runs once at construction; only a mandatory request whose type is optional calls unwrapp.
  if ((request == RequestType.MANDATORY) && (typee isOptional)) {
    unwrapp
  }

  // These checks are independent, so an IN operator with an OPTIONAL_REQUEST calls both multiple
  // and optional.
  if (operator == Operator.IN) {
    multiple
  }

  if (request == RequestType.OPTIONAL_REQUEST) {
    optional
  }
}
