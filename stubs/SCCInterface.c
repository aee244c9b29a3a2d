/* placeholder: the stand-in for the native SCC library is being written */
